package com.example.jp.co.jalmevik.aries.idmanager.over29;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
    public final static boolean DEBUG = true;
}
