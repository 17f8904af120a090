/*
 * Holds the endpoint URLs for single event upload, batch upload and gene id requests, all built on
 * one base address under /dc.
 */
package com.rensara.event;

class EventConfig {
    private static final String EVENT_HOST_URL = "https://203.0.113.10:8080/dc";
    static final String EVENT_DATA_UP_URL = EVENT_HOST_URL + "/data/up";
    static final String EVENT_BATCH_UP_URL = EVENT_HOST_URL + "/data/batch_up";
    static final String EVENT_GET_GENE_ID_URL = EVENT_HOST_URL + "/data/gene_id";

}
