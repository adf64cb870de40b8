package com.bradevik.shop.net;

public interface NetConfig {
    String BASE_URL = "https://api.shop.example";
    int limit =10;
}
