package com.google.firebase.q;

import java.util.concurrent.Callable;

/** The task that f_2.j() hands to its executor: it stores today's heartbeat. */
final class a implements Callable<Void> {
  private final f_2 controller;

  a(f_2 controller) {
    this.controller = controller;
  }

  @Override
  public Void call() {
    return controller.i();
  }
}
