/*
 * Adapts the controller to a Callable so an executor can run registerHeartBeatNow(); call()
 * returns that method's null once the heartbeat is stored.
 */
package com.google.firebase.q;

import java.util.concurrent.Callable;

/**
 * The task that DefaultHeartBeatController.registerHeartBeat() hands to its executor: it stores
 * today's heartbeat.
 */
final class RegisterHeartBeatTask implements Callable<Void> {
  private final DefaultHeartBeatController controller;

  RegisterHeartBeatTask(DefaultHeartBeatController controller) {
    this.controller = controller;
  }

  @Override
  public Void call() {
    return controller.registerHeartBeatNow();
  }
}
