// Stand-in for the Facebook SDK 3.x (a sign-in service, not rebuilt). The Like button is a real
// FrameLayout holding a pressable "Like" button and an auxiliary text; pressing the button likes
// or unlikes the object id (kept for this process, nothing is sent). The style, alignment,
// auxiliary position and foreground color it is given decide how the two are laid out and shown.
package com.facebook.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

public class LikeView extends FrameLayout {
    public enum Style {
        STANDARD,
        BUTTON,
        BOX_COUNT
    }

    public enum HorizontalAlignment {
        LEFT,
        CENTER,
        RIGHT
    }

    public enum AuxiliaryViewPosition {
        INLINE,
        TOP,
        BOTTOM
    }

    private static final Set<String> likedObjects = new HashSet<String>();

    private final LinearLayout container;
    private final Button button;
    private final TextView auxiliary;
    private String objectId;
    private Style style = Style.STANDARD;
    private HorizontalAlignment horizontalAlignment = HorizontalAlignment.CENTER;
    private AuxiliaryViewPosition auxiliaryViewPosition = AuxiliaryViewPosition.BOTTOM;
    private int foregroundColor = Color.BLACK;

    public LikeView(Context context) {
        super(context);
        container = new LinearLayout(context);
        button = new Button(context);
        auxiliary = new TextView(context);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The like is kept only in the static set for this process. Unlike the SDK's Like
                // button, nothing is sent to Facebook and no like state is fetched from it, so
                // every view of the same object id shares this state.
                if (objectId != null && !likedObjects.remove(objectId)) {
                    likedObjects.add(objectId);
                }
                refresh();
            }
        });
        addView(container, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        refresh();
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
        refresh();
    }

    public void setLikeViewStyle(Style style) {
        this.style = style;
        refresh();
    }

    public void setHorizontalAlignment(HorizontalAlignment horizontalAlignment) {
        this.horizontalAlignment = horizontalAlignment;
        refresh();
    }

    public void setAuxiliaryViewPosition(AuxiliaryViewPosition auxiliaryViewPosition) {
        this.auxiliaryViewPosition = auxiliaryViewPosition;
        refresh();
    }

    public void setForegroundColor(int foregroundColor) {
        this.foregroundColor = foregroundColor;
        refresh();
    }

    private void refresh() {
        boolean liked = objectId != null && likedObjects.contains(objectId);
        button.setText(liked ? "Liked" : "Like");
        button.setContentDescription((liked ? "Liked " : "Like ") + objectId);
        // With the BOX_COUNT style the count is only this process's own like, either 0 or 1, not
        // the object's real like count.
        auxiliary.setText(style == Style.BOX_COUNT ? String.valueOf(liked ? 1 : 0)
                : liked ? "You like this." : "Be the first to like this.");
        auxiliary.setTextColor(foregroundColor);
        auxiliary.setVisibility(style == Style.BUTTON ? GONE : VISIBLE);

        container.removeAllViews();
        container.setOrientation(auxiliaryViewPosition == AuxiliaryViewPosition.INLINE
                ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        if (auxiliaryViewPosition == AuxiliaryViewPosition.TOP) {
            container.addView(auxiliary);
            container.addView(button);
        } else {
            container.addView(button);
            container.addView(auxiliary);
        }
        int gravity = horizontalAlignment == HorizontalAlignment.LEFT ? Gravity.LEFT
                : horizontalAlignment == HorizontalAlignment.RIGHT ? Gravity.RIGHT : Gravity.CENTER_HORIZONTAL;
        container.setGravity(gravity);
        ((FrameLayout.LayoutParams) container.getLayoutParams()).gravity = gravity;
        container.requestLayout();
    }
}
