/*
 * Carries the disclosure that has just been liked.
 */
package org.quavetor.app.event

import org.quavetor.app.model.Disclose

class LikedEvent(val disclose: Disclose)
