/*
 * Carries the disclosure that has just been disliked.
 */
package org.quavetor.app.event

import org.quavetor.app.model.Disclose

class DislikedEvent(val disclose: Disclose)
