package com.teldavik.energy.eos.sdk;

import com.teldavik.event.bean.Event;

/**
 * DF2能源物联网平台Event相关实时事件回调接口
 *
 */
public interface IEventV2Handler {

    /**
     * 回调实时Event中的Event对象
     *
     * @param event DF2平台Event对象
     */
    void eventRead(Event event);
}
