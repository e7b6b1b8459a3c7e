package com.velsavio.oneringandroid.concurrency.scheduler

enum class ScheduleType {
    /** The Android main (UI) thread. */
    MAIN,

    /** A background thread for blocking work such as network and files. */
    IO
}
