/*
 * These are the kinds of merchant view that getMerchantView receives as its viewType.
 */
package `in`.dortarix.hypersdk.core

enum class MerchantViewType {
    HEADER, HEADER_ATTACHED, FOOTER, FOOTER_ATTACHED
}
