// Stand-in for Anko (org.jetbrains.anko.sdk25.coroutines): a click listener whose handler runs as
// a coroutine on the main thread, started at each click. The coroutine context parameter is left
// out: no caller passes one, and some pass the handler as the only positional argument.
package org.jetbrains.anko.sdk25.coroutines

import android.view.View
import kotlinx.coroutines.experimental.CoroutineScope
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.startCoroutine

fun View.onClick(handler: suspend CoroutineScope.(v: View?) -> Unit) {
    setOnClickListener { v ->
        val scope = object : CoroutineScope {
            override val context: CoroutineContext = EmptyCoroutineContext
        }
        val block: suspend () -> Unit = { scope.handler(v) }
        // An exception from the handler is thrown again here, as from any click listener.
        block.startCoroutine(Continuation(EmptyCoroutineContext) { result -> result.getOrThrow() })
    }
}
