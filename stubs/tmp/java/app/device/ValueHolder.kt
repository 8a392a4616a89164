// TEMPORARY: stands for the scanning area's class until its real file compiles; deleted then.
package app.device

class ValueHolder<T>(val source: Any)
