package com.teldavik.energy.eos.sdk;

import com.teldavik.eos.event.api.bo.Event;

/**
 * 平台Event相关实时事件回调接口
 *
 */
public interface IEventHandler {

    /**
     * 回调实时Event中的Event对象
     *
     * @param event Event对象
     */
    void eventRead(Event event);
}
