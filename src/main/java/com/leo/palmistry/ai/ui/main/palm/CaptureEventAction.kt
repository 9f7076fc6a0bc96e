/*
 * Posts a capture_creen action event on the default EventBus each time it is invoked as a
 * callback.
 */
package com.leo.palmistry.ai.ui.main.palm

import org.greenrobot.eventbus.EventBus
import unnamed.ActionEvent

internal object CaptureEventAction : () -> Unit {
    override fun invoke() {
        EventBus.getDefault().post(ActionEvent("capture_creen"))
    }
}
