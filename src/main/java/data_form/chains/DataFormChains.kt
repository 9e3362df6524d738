/*
 * Supplies the data-form chains, and returns an empty list.
 */
package data_form.chains

import chain.Chain

class DataFormChains {
    fun chains(): List<Chain> = listOf()
}
