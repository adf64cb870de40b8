/*
 * Holds the API base URL, overridable through shop.baseUrl, and a page-size limit.
 */
package com.bradevik.shop.net;

public interface NetConfig {
    String BASE_URL = System.getProperty("shop.baseUrl", "https://api.shop.example");
    int limit =10;
}
