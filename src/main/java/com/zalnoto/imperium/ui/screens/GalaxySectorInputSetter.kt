/*
 * Passes each input string, unchanged and unparsed, to the view model's sector input setter.
 */
package com.zalnoto.imperium.ui.screens

import com.zalnoto.imperium.vm.AppViewModel

internal class GalaxySectorInputSetter(
    private val vm: AppViewModel,
) : (String) -> Unit {
    override fun invoke(input: String) {
        vm.setGalaxySectorInput(input)
    }
}
