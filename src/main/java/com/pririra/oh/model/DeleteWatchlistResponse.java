package com.pririra.oh.model;

/**
 * Reply to a watch list delete; nothing in it is read.
 */
public class DeleteWatchlistResponse {
}
