package com.lorvevel.libbase.RaceCommand.packet;

/**
 * State of a sent RACE command.
 */
public enum PacketStatusEnum {
    NotSend,
    Sent,
    Success,
    Error,
}
