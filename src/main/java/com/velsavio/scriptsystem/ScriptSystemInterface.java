package com.velsavio.scriptsystem;

/**
 * What ScriptSystem.init asks of its caller once the global id is on its way to the engine.
 */
public interface ScriptSystemInterface
{
    void addAutomationLabel();
}
