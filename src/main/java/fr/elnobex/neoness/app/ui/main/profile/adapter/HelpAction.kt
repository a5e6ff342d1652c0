/*
 * Two help links for the profile screen, each pairing a label string resource with a URL string
 * resource that HelpActionAdapter shows and opens.
 */
package fr.elnobex.neoness.app.ui.main.profile.adapter

import fr.elnobex.neoness.R

enum class HelpAction {
    HelpCenter {
        override val textResource: Int = R.string.my_formula_tab_help_center_label
        override val urlResource: Int = R.string.url_help_center_redirection
    },
    PaymentAndInvoices {
        override val textResource: Int = R.string.my_formula_tab_payment_label
        override val urlResource: Int = R.string.url_payment_redirection
    }
    ;
    abstract val textResource: Int
    abstract val urlResource: Int
}
