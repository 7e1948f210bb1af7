package com.clj.fastble.interfaces;

/**
 * @Classname IBTStateListener
 * @Description 状态的回调
 */
public interface IBTStateListener {

    /**
     * 状态改变
     *
     * @param state
     */
    void onStateChange(int state);

}
