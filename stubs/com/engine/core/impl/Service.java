package com.engine.core.impl;

import com.engine.common.biz.AbstractCommonCommand;
import com.engine.core.interceptor.CommandContext;

/**
 * Stand-in for the host platform's service base class: its commandExecutor runs a command with a
 * new CommandContext and returns the command's result.
 */
public class Service {

    protected CommandExecutor commandExecutor = new CommandExecutor();

    public static class CommandExecutor {

        public <T> T execute(AbstractCommonCommand<T> command) {
            return command.execute(new CommandContext());
        }
    }
}
