package viewmodel

/** The preview panel reads the creator's view model, so both see one theme. */
typealias DiyPreviewViewModel = createtheme.DiyPreviewViewModel
