package com.alsalio;

/**
 * Which of the chat's functions are offered; all are on unless the host turns one off.
 */
public class FunctionConfig {
    public boolean canCamera = true;
    public boolean canPhoto = true;
    public boolean canSmallVideo = true;
    public boolean canFile = true;
    public boolean canProduct = true;
    public boolean canEvaluate = true;
    public boolean canAudio = true;
    public boolean canEmotion = true;
    public boolean canMore = true;
    public boolean canNavigation = true;
    public boolean compressImg = true;
}
