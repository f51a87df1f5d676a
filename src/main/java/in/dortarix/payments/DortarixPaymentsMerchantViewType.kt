/*
 * This has the same four values as MerchantViewType. @Keep preserves the enum through code
 * shrinking.
 */
package `in`.dortarix.payments

import androidx.annotation.Keep

@Keep
enum class DortarixPaymentsMerchantViewType {
    HEADER, HEADER_ATTACHED, FOOTER, FOOTER_ATTACHED
}
