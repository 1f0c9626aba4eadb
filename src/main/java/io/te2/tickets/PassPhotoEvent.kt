/*
 * Models each pass photo analytics event as a singleton object in a sealed hierarchy grouped by
 * step, so a when over PassPhotoEvent can be exhaustive. Each group's constructor fixes the action
 * name, and only the error group adds a label.
 */
package io.te2.tickets

/**
 * The pass photo steps the user goes through, each reported as an analytics event (category,
 * action, label).
 */
sealed class PassPhotoEvent(val eventAction: EventAction, val eventLabel: String? = null) {
    /**
     * Every event shares this category; eventLabel stays null except on the photo error objects.
     */
    val eventCategory: String = "Me - Pass Photo"

    class EventAction(val actionName: String)

    sealed class PassPhotoUploadAction(actionName: String) : PassPhotoEvent(EventAction(actionName)) {
        object AddPassPhotoTapped : PassPhotoUploadAction("Add Pass Photo Tapped")
    }

    sealed class AddPassPhotoPromptActions(actionName: String) : PassPhotoEvent(EventAction(actionName)) {
        object TakePhotoTapped : AddPassPhotoPromptActions("Take Photo Tapped")
        object ChooseFromGalleryTapped : AddPassPhotoPromptActions("Choose From Gallery Tapped")
        object CancelPromptTapped : AddPassPhotoPromptActions("Cancel Tapped")
    }

    /**
     * Both error events share one action name and differ only in their label, Camera or Gallery,
     * so a report must read the label to tell them apart.
     */
    sealed class AddPassPhotoAction(actionName: String, label: String) : PassPhotoEvent(EventAction(actionName), label) {
        object PhotoErrorMessageCamera : AddPassPhotoAction("Photo Error Message", "Camera")
        object PhotoErrorMessageGallery : AddPassPhotoAction("Photo Error Message", "Gallery")
    }

    sealed class PreviewPassAction(actionName: String) : PassPhotoEvent(EventAction(actionName)) {
        object UseThisPhotoTapped : PreviewPassAction("Use This Photo Tapped")
        object TakeAnotherOneTapped : PreviewPassAction("Take Another One Tapped")
        object SelectADifferentOneTapped : PreviewPassAction("Select A Different One Tapped")
    }

    sealed class ConfirmAction(actionName: String) : PassPhotoEvent(EventAction(actionName)) {
        object ConfirmPhotoConfirmTapped : ConfirmAction("Confirm Photo Confirm Tapped")
        object ConfirmPhotoCancelTapped : ConfirmAction("Confirm Photo Cancel Tapped")
    }
}
