// Stand-in for Play Age Signals' AgeSignalsResult: the age range and related signals, each
// possibly absent.
package com.google.android.play.agesignals;

import java.util.Date;

public class AgeSignalsResult {
    private final Integer ageLower;
    private final Integer ageUpper;
    private final Integer ageRangeSource;
    private final Integer significantChangeStatus;
    private final Date significantChangeApprovalDate;
    private final String installId;

    private AgeSignalsResult(Builder builder) {
        ageLower = builder.ageLower;
        ageUpper = builder.ageUpper;
        ageRangeSource = builder.ageRangeSource;
        significantChangeStatus = builder.significantChangeStatus;
        significantChangeApprovalDate = builder.significantChangeApprovalDate;
        installId = builder.installId;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Integer ageLower() {
        return ageLower;
    }

    public Integer ageUpper() {
        return ageUpper;
    }

    public Integer ageRangeSource() {
        return ageRangeSource;
    }

    public Integer significantChangeStatus() {
        return significantChangeStatus;
    }

    public Date significantChangeApprovalDate() {
        return significantChangeApprovalDate;
    }

    public String installId() {
        return installId;
    }

    public static class Builder {
        private Integer ageLower;
        private Integer ageUpper;
        private Integer ageRangeSource;
        private Integer significantChangeStatus;
        private Date significantChangeApprovalDate;
        private String installId;

        public Builder setAgeLower(int ageLower) {
            this.ageLower = ageLower;
            return this;
        }

        public Builder setAgeUpper(int ageUpper) {
            this.ageUpper = ageUpper;
            return this;
        }

        public Builder setAgeRangeSource(int ageRangeSource) {
            this.ageRangeSource = ageRangeSource;
            return this;
        }

        public Builder setSignificantChangeStatus(int significantChangeStatus) {
            this.significantChangeStatus = significantChangeStatus;
            return this;
        }

        public Builder setSignificantChangeApprovalDate(Date significantChangeApprovalDate) {
            this.significantChangeApprovalDate = significantChangeApprovalDate;
            return this;
        }

        public Builder setInstallId(String installId) {
            this.installId = installId;
            return this;
        }

        public AgeSignalsResult build() {
            return new AgeSignalsResult(this);
        }
    }
}
