// Stand-in for kotlinx.coroutines 0.x (kotlinx.coroutines.experimental): the receiver of a
// coroutine's block, as Anko's onClick hands it over. The real library needs the experimental
// coroutines of Kotlin before 1.3, which the Kotlin of this build no longer has.
package kotlinx.coroutines.experimental

import kotlin.coroutines.CoroutineContext

interface CoroutineScope {
    /** The context the coroutine runs in. */
    val context: CoroutineContext
}
