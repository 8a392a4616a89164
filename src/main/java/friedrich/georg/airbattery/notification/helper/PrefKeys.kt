package friedrich.georg.airbattery.notification.helper

/** Keys of the values the services keep in the default preferences. */
object PrefKeys {
    /** How often the job service was launched since the foreground service last started. */
    fun counterKey() = "job-launch-counter"
}
