/*
 * Common parent for fragments that adds nothing beyond Fragment itself.
 */
package com.privetro.lichvannien.view.base

import androidx.fragment.app.Fragment

abstract class BaseFragment : Fragment() {


}
