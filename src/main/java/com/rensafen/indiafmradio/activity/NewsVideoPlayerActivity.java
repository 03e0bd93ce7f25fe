package com.rensafen.indiafmradio.activity;

/**
 * Class with no members; it declares nothing that can be called.
 */
public class NewsVideoPlayerActivity {}
