package app.nodes;

import base.ResultKt;
import base.VoidResult;

import coroutines.Continuation;

import lambdas.SuspendLambda;

import functions.Function2;

import scope.CoroutineScope;

import java.util.Map;

/**
 * Coroutine body that publishes a latency map and then sets the connected flag to false.
 */
public final class LatencyStateCollector extends SuspendLambda implements Function2 {
    public final NodesViewModel viewModel;
    public final Map latencies;

    public LatencyStateCollector(NodesViewModel viewModel, Map latencies, Continuation continuation) {
        super(continuation);
        this.viewModel = viewModel;
        this.latencies = latencies;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new LatencyStateCollector(this.viewModel, this.latencies, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Each call builds a fresh instance, runs it at once and returns unit whatever the body
        // does.
        LatencyStateCollector latencyStateCollector = (LatencyStateCollector) create((CoroutineScope) obj, (Continuation) obj2);
        VoidResult voidResult = VoidResult.INSTANCE;
        latencyStateCollector.invokeSuspend(voidResult);
        return voidResult;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // A resumed failure is rethrown before any state is touched.
        ResultKt.throwOnFailure(obj);
        this.viewModel.latencyFlow.setValue(this.latencies);
        this.viewModel.connectedFlow.setValue(Boolean.FALSE);
        return VoidResult.INSTANCE;
    }
}
