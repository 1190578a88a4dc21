/*
 * Defines six read-only maps from DomainType to a base address made of a scheme and a host, with
 * no path and no trailing slash: one for the main route and one for each of five backups. Each map
 * lists the same 19 keys in the same order, so any type found in the main map is also found in
 * every backup. A type listed in none of them gives null from get. Within one map several types
 * share a host, such as PU, CL and F or CI and SD, so editing one of those entries leaves the
 * others pointing at the old host.
 */
package com.dorravio.android.request.server

// Host for each domain type: the main route and five backup routes.

val defaultConnectionRouteMain: Map<DomainType, String> = mapOf(
    DomainType.BS to "https://www.portal-main.example",
    DomainType.A to "http://auto.api-primary.example",
    DomainType.S to "http://awsscreen01.screen-host.example",
    DomainType.C to "http://chartse.api-primary.example",
    DomainType.UC to "http://corpservice.corp-cn.example",
    DomainType.UH to "https://corpservice4.api-primary.example",
    DomainType.PU to "http://gateway2.api-primary.example",
    DomainType.CL to "http://gateway2.api-primary.example",
    DomainType.F to "http://gateway2.api-primary.example",
    DomainType.L to "http://iq6.api-primary.example",
    DomainType.BT to "http://iq6.api-primary.example",
    DomainType.MP to "http://iq6m.api-primary.example",
    DomainType.CI to "http://mcontent.api-primary.example",
    DomainType.SD to "http://mcontent.api-primary.example",
    DomainType.N to "http://mcontent.data-primary.example",
    DomainType.QH to "http://quotese.api-primary.example",
    DomainType.QU to "http://quoteseus.api-primary.example",
    DomainType.W to "http://w3c.data-primary.example",
    DomainType.GI to "http://w3c.data-primary.example",
)

/**
 * Most types move from the main host family to the backup one here. S and UC keep the same address
 * as in the main map. N, W and GI also change scheme, from http to https. For example,
 * get(DomainType.N) gives the http mcontent data host in the main map and the https one in this
 * map. UH is https in both maps.
 */
val defaultConnectionRouteBackup1: Map<DomainType, String> = mapOf(
    DomainType.BS to "https://www.portal-backup1.example",
    DomainType.A to "http://auto.api-backup.example",
    DomainType.S to "http://awsscreen01.screen-host.example",
    DomainType.C to "http://chartse.api-backup.example",
    DomainType.UC to "http://corpservice.corp-cn.example",
    DomainType.UH to "https://corpservice4.api-backup.example",
    DomainType.PU to "http://gateway2.api-backup.example",
    DomainType.CL to "http://gateway2.api-backup.example",
    DomainType.F to "http://gateway2.api-backup.example",
    DomainType.L to "http://iq6.api-backup.example",
    DomainType.BT to "http://iq6.api-backup.example",
    DomainType.MP to "http://iq6m.api-backup.example",
    DomainType.CI to "http://mcontent.api-backup.example",
    DomainType.SD to "http://mcontent.api-backup.example",
    DomainType.N to "https://mcontent.data-backup.example",
    DomainType.QH to "http://quotese.api-backup.example",
    DomainType.QU to "http://quoteseus.api-backup.example",
    DomainType.W to "https://w3c.data-backup.example",
    DomainType.GI to "https://w3c.data-backup.example",
)

/**
 * Matches backup 1 entry for entry except for BS, which has its own portal host. A change to any
 * other host has to be repeated in backups 1 through 5 to keep the five backups alike.
 */
val defaultConnectionRouteBackup2: Map<DomainType, String> = mapOf(
    DomainType.BS to "https://www.portal-backup2.example",
    DomainType.A to "http://auto.api-backup.example",
    DomainType.S to "http://awsscreen01.screen-host.example",
    DomainType.C to "http://chartse.api-backup.example",
    DomainType.UC to "http://corpservice.corp-cn.example",
    DomainType.UH to "https://corpservice4.api-backup.example",
    DomainType.PU to "http://gateway2.api-backup.example",
    DomainType.CL to "http://gateway2.api-backup.example",
    DomainType.F to "http://gateway2.api-backup.example",
    DomainType.L to "http://iq6.api-backup.example",
    DomainType.BT to "http://iq6.api-backup.example",
    DomainType.MP to "http://iq6m.api-backup.example",
    DomainType.CI to "http://mcontent.api-backup.example",
    DomainType.SD to "http://mcontent.api-backup.example",
    DomainType.N to "https://mcontent.data-backup.example",
    DomainType.QH to "http://quotese.api-backup.example",
    DomainType.QU to "http://quoteseus.api-backup.example",
    DomainType.W to "https://w3c.data-backup.example",
    DomainType.GI to "https://w3c.data-backup.example",
)

/**
 * Differs from backups 1, 2, 4 and 5 only in the BS entry. Every other key maps to the same string
 * as in those maps, scheme included.
 */
val defaultConnectionRouteBackup3: Map<DomainType, String> = mapOf(
    DomainType.BS to "https://www.portal-backup3.example",
    DomainType.A to "http://auto.api-backup.example",
    DomainType.S to "http://awsscreen01.screen-host.example",
    DomainType.C to "http://chartse.api-backup.example",
    DomainType.UC to "http://corpservice.corp-cn.example",
    DomainType.UH to "https://corpservice4.api-backup.example",
    DomainType.PU to "http://gateway2.api-backup.example",
    DomainType.CL to "http://gateway2.api-backup.example",
    DomainType.F to "http://gateway2.api-backup.example",
    DomainType.L to "http://iq6.api-backup.example",
    DomainType.BT to "http://iq6.api-backup.example",
    DomainType.MP to "http://iq6m.api-backup.example",
    DomainType.CI to "http://mcontent.api-backup.example",
    DomainType.SD to "http://mcontent.api-backup.example",
    DomainType.N to "https://mcontent.data-backup.example",
    DomainType.QH to "http://quotese.api-backup.example",
    DomainType.QU to "http://quoteseus.api-backup.example",
    DomainType.W to "https://w3c.data-backup.example",
    DomainType.GI to "https://w3c.data-backup.example",
)

/**
 * Again only BS is distinct. Because mapOf keeps insertion order, iterating this map visits the
 * types in the same sequence as the other five.
 */
val defaultConnectionRouteBackup4: Map<DomainType, String> = mapOf(
    DomainType.BS to "https://www.portal-backup4.example",
    DomainType.A to "http://auto.api-backup.example",
    DomainType.S to "http://awsscreen01.screen-host.example",
    DomainType.C to "http://chartse.api-backup.example",
    DomainType.UC to "http://corpservice.corp-cn.example",
    DomainType.UH to "https://corpservice4.api-backup.example",
    DomainType.PU to "http://gateway2.api-backup.example",
    DomainType.CL to "http://gateway2.api-backup.example",
    DomainType.F to "http://gateway2.api-backup.example",
    DomainType.L to "http://iq6.api-backup.example",
    DomainType.BT to "http://iq6.api-backup.example",
    DomainType.MP to "http://iq6m.api-backup.example",
    DomainType.CI to "http://mcontent.api-backup.example",
    DomainType.SD to "http://mcontent.api-backup.example",
    DomainType.N to "https://mcontent.data-backup.example",
    DomainType.QH to "http://quotese.api-backup.example",
    DomainType.QU to "http://quoteseus.api-backup.example",
    DomainType.W to "https://w3c.data-backup.example",
    DomainType.GI to "https://w3c.data-backup.example",
)

/**
 * Last of the five backups; like the others it changes only BS. S and UC still resolve to the same
 * addresses as in the main map, so those two types have no separate host to fall back to in any of
 * the six maps.
 */
val defaultConnectionRouteBackup5: Map<DomainType, String> = mapOf(
    DomainType.BS to "https://www.portal-backup5.example",
    DomainType.A to "http://auto.api-backup.example",
    DomainType.S to "http://awsscreen01.screen-host.example",
    DomainType.C to "http://chartse.api-backup.example",
    DomainType.UC to "http://corpservice.corp-cn.example",
    DomainType.UH to "https://corpservice4.api-backup.example",
    DomainType.PU to "http://gateway2.api-backup.example",
    DomainType.CL to "http://gateway2.api-backup.example",
    DomainType.F to "http://gateway2.api-backup.example",
    DomainType.L to "http://iq6.api-backup.example",
    DomainType.BT to "http://iq6.api-backup.example",
    DomainType.MP to "http://iq6m.api-backup.example",
    DomainType.CI to "http://mcontent.api-backup.example",
    DomainType.SD to "http://mcontent.api-backup.example",
    DomainType.N to "https://mcontent.data-backup.example",
    DomainType.QH to "http://quotese.api-backup.example",
    DomainType.QU to "http://quoteseus.api-backup.example",
    DomainType.W to "https://w3c.data-backup.example",
    DomainType.GI to "https://w3c.data-backup.example",
)
