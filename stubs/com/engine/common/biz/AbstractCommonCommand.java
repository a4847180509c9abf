package com.engine.common.biz;

import com.engine.common.entity.BizLogContext;
import com.engine.core.interceptor.CommandContext;

import java.util.Map;

import weaver.hrm.User;

/**
 * Stand-in for the host platform's command base class.
 */
public abstract class AbstractCommonCommand<T> {

    protected Map<String, Object> params;

    protected User user;

    public abstract T execute(CommandContext commandContext);

    public abstract BizLogContext getLogContext();
}
