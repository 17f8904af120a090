package com.rensara.sdk.bean;

/**
 * Binding state of the logged-in user; no field is read or filled yet.
 */
public class BindInfo {
}
