package com.zalberio.midev.feature;

/**
 * The primary key of a row; its toString() is the key's text.
 */
public interface IKey {
}
