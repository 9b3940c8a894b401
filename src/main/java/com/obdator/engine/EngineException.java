/*
 * Checked exception that carries a message and an underlying cause.
 */
package com.obdator.engine;

/**
 * Engine exception
 */
public class EngineException extends Exception
{
	public EngineException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
