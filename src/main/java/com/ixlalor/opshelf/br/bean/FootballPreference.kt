package com.ixlalor.opshelf.br.bean

/**
 * OpSports Football Preference Data Structure
 *
 */
data class FootballPreference(val id: Long = -1,
                              val name: String? = null,
                              val leagueId: Long = -1,
                              val type: Int = -1,
                              val logo: Int = -1)
