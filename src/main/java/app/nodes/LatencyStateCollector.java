/*
 * A one-shot coroutine body that publishes a latency map to the view model and then drops its
 * connected flag. invoke builds a fresh instance through create and runs invokeSuspend once with
 * Unit. That makes the two state-flow writes happen in a fixed order: latencies first, then false.
 */
package app.nodes;

import kotlin.ResultKt;
import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import java.util.Map;

public final class LatencyStateCollector extends SuspendLambda implements Function2<Object, Object, Object> {
    public final NodesViewModel viewModel;
    public final Map latencies;

    public LatencyStateCollector(NodesViewModel viewModel, Map latencies, Continuation continuation) {
        super(2, continuation);
        this.viewModel = viewModel;
        this.latencies = latencies;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new LatencyStateCollector(this.viewModel, this.latencies, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        LatencyStateCollector latencyStateCollector = (LatencyStateCollector) create((CoroutineScope) obj, (Continuation) obj2);
        Unit voidResult = Unit.INSTANCE;
        latencyStateCollector.invokeSuspend(voidResult);
        return voidResult;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows if the resumed value carries a failure, so nothing is published after an error.
        ResultKt.throwOnFailure(obj);
        // The view model keeps its connected flag true until latencies are published, so the map
        // is written before the flag drops.
        this.viewModel.latencyFlow.setValue(this.latencies);
        this.viewModel.connectedFlow.setValue(Boolean.FALSE);
        return Unit.INSTANCE;
    }
}
