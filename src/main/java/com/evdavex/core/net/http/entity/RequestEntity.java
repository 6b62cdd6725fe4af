package com.evdavex.core.net.http.entity;

/**
 * The body of a request, as Params.getHttpEntity names it; nothing here sends one.
 */
public class RequestEntity {
}
