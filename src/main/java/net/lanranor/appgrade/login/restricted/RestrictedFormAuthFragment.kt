/*
 * Hands the shared auth form its restricted login and register screens by overriding the two
 * factory methods it calls, so the common auth flow shows these variants.
 */
package net.lanranor.appgrade.login.restricted

import net.lanranor.appgrade.login.FormAuthFragment
import net.lanranor.appgrade.login.FormLoginFragment
import net.lanranor.appgrade.login.FormRegisterUserFragment

class RestrictedFormAuthFragment : FormAuthFragment() {

    override fun retrieveLoginFragment(): FormLoginFragment {
        return RestrictedFormLoginFragment()
    }

    override fun retrieveRegisterFragment(): FormRegisterUserFragment {
        return RestrictedFormRegisterUserFragment()
    }

}
