/*
 * Carries the disclosure that was deleted successfully.
 */
package org.quavetor.app.event

import org.quavetor.app.model.Disclose

class DeleteDiscloseSuccessEvent(val disclose: Disclose)
