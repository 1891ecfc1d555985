package com.quaretec.lth.models;

/**
 * One status of a cart, as CartInfo lists them; no caller reads a member of it.
 */
public class CartStatus
{
}
