// TEMPORARY: stands for the scanning area's class until its real file compiles; deleted then.
package app.bluetooth.scan

class DeviceSource
