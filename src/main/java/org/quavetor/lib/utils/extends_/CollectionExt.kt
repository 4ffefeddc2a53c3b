/*
 * Null-safe checks where a null collection counts as empty.
 */
package org.quavetor.lib.utils.extends_

fun Collection <*>?.isNotEmpty() = !isEmpty()

fun Collection <*>?.isEmpty() = this == null || this.isEmpty()
