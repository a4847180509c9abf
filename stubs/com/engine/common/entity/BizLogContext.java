package com.engine.common.entity;

/**
 * Stand-in for the host platform's business log context; the project's commands return none.
 */
public class BizLogContext {
}
