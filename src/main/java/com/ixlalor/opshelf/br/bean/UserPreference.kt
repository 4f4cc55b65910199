package com.ixlalor.opshelf.br.bean

/**
 * OpSports User Preference Data Structure
 *
 */
data class UserPreference(val id: String? = null,
                          val name: String? = null,
                          val logo: Int = -1,
                          val type: Int = -1)
