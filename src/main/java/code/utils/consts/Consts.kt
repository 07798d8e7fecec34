package code.utils.consts

object Action {
    const val open = "open"
}

object Category {
    const val dialog = "dialog"
}

object Label {
    const val privacyPolicy = "privacy_policy"
}

/**
 * The build's edition: this is the free one.
 */
object TYPE_APP {
    const val isPaid = false
}
