/*
 * Builds a Handler for a looper whose messages are asynchronous where the platform allows,
 * reaching those APIs through reflection. The init block wraps a main-looper handler in
 * HandlerWrapper inside runCatching, so any failure is swallowed, and the result is kept only in a
 * local.
 */
package app.handler.compat

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

object MainHandlerFactory {
    @Volatile
    private var choreographer: Choreographer? = null

    init {
        val mainWrapper: BaseHandlerWrapper? = runCatching {
            HandlerWrapper(createMainHandler(Looper.getMainLooper()))
        }.getOrNull()
    }

    @JvmStatic
    fun createMainHandler(looper: Looper): Handler {
        // From API 28, createAsync is a static method, so it is invoked with null as the receiver.
        if (Build.VERSION.SDK_INT >= 28) {
            return Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)
                .invoke(null, looper) as Handler
        }

        // Constructor taking an async flag; a plain Handler is used when it is missing
        val constructor = try {
            Handler::class.java
                .getDeclaredConstructor(
                    Looper::class.java,
                    Handler.Callback::class.java,
                    Boolean::class.javaPrimitiveType
                )
        } catch (e: NoSuchMethodException) {
            return Handler(looper)
        }
        return constructor.newInstance(looper, null, true)
    }
}
