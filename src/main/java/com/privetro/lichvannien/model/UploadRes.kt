/*
 * Carries the local_path field parsed by Gson from a photo upload response.
 */
package com.privetro.lichvannien.model

data class UploadRes(val local_path : String) {
}
