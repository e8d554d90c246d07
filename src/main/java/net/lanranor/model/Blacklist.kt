/*
 * Model of a blacklist entry: mode, link and from-person id.
 */
package net.lanranor.model

class Blacklist : AsyncEntity(ENTITY) {
    var mode: String? = null
    var link: String? = null
    var fromPerson: Long? = 0

    companion object{
        val ENTITY = "blacklist"
    }
}
