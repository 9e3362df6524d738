package data_form.chains

import chain.Chain

/**
 * The forms' chains; no form is defined yet.
 */
class DataFormChains {
    fun chains(): List<Chain> = listOf()
}
