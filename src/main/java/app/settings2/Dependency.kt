/*
 * Names a setting and the value another setting requires of it.
 */
package app.settings2

data class Dependency<T>(val key: Setting<T>, val value: T?, val comparator: Comparator<T>?)
