/*
 * Carries the disclosure whose collection status has changed.
 */
package org.quavetor.app.event

import org.quavetor.app.model.Disclose

class CollectStatusChangedEvent(val disclose: Disclose)
