package com.zalbenor.android

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import app.nodes.NodeListAdapter
import app.repository.NodeRepository
import com.zalbenor.android.activity.MainActivity
import com.zalbenor.android.data.api.ApiClient
import com.zalbenor.android.ui.nodes.NodesFragment
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import session.AuthSession

/** The node list loads the enabled nodes, tests their latency, and a choice is kept. */
class NodesTest : AppTestBase() {

    private fun signIn() {
        val email = "nodes${System.nanoTime()}@example.org"
        AuthSession(app).saveSession(email, runBlocking { ApiClient.register(email, "secret-pass").getOrThrow() })
    }

    private fun openNodes(): Pair<MainActivity, NodesFragment> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.btnSenary).performClick()
        val host = main.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as NavHostFragment
        waitUntil { host.childFragmentManager.fragments.firstOrNull() is NodesFragment }
        return main to host.childFragmentManager.fragments.first() as NodesFragment
    }

    private fun rows(main: MainActivity): List<View> {
        val list = main.findViewById<RecyclerView>(R.id.nodes_list)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun listShowsTheEnabledNodesAndTheLatencyOfEach() {
        signIn()
        val (main, nodes) = openNodes()
        waitUntil { rows(main).size == 3 }
        assertEquals(View.GONE, main.findViewById<View>(R.id.nodes_loading).visibility)
        assertEquals(View.GONE, main.findViewById<View>(R.id.nodes_empty).visibility)
        val tokyo = rows(main).first { it.text(R.id.region_text) == "日本 · 东京" }
        assertEquals("JP", tokyo.text(R.id.country_text))
        assertTrue(tokyo.text(R.id.host_text).startsWith("127.0.0.1:"))

        main.findViewById<View>(R.id.nodes_test).performClick()
        assertFalse(main.findViewById<View>(R.id.nodes_test).isEnabled)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.nodes_testing).visibility)
        waitUntil { nodes.adapter.latencies.isNotEmpty() && main.findViewById<View>(R.id.nodes_test).isEnabled }
        assertEquals(View.GONE, main.findViewById<View>(R.id.nodes_testing).visibility)

        val unreachable = rows(main).first { it.text(R.id.region_text) == "美国 · 洛杉矶" }.findViewById<TextView>(R.id.latency_text)
        assertEquals("--", unreachable.text.toString())
        assertEquals(app.getColor(R.color.latency_none), unreachable.currentTextColor)
        val reachable = tokyo.findViewById<TextView>(R.id.latency_text)
        assertTrue(reachable.text.matches(Regex("\\d+ ms")))
        assertEquals(app.getColor(R.color.latency_good), reachable.currentTextColor)
    }

    @Test
    fun latencyColoursFollowTheirBands() {
        val adapter = NodeListAdapter { }
        val node = com.zalbenor.android.vpn.model.NodeConfig("n", "n", "JP", "", "h", 1, "shadowsocks")
        adapter.submitList(listOf(node))
        val parent = android.widget.FrameLayout(android.view.ContextThemeWrapper(app, R.style.Theme_Zalbenor))
        for ((latency, colour) in listOf(99 to R.color.latency_good, 100 to R.color.latency_medium, 139 to R.color.latency_medium, 140 to R.color.latency_bad)) {
            adapter.latencies = mapOf("n" to latency)
            waitUntil { adapter.itemCount == 1 }
            val holder = adapter.onCreateViewHolder(parent, 0)
            adapter.onBindViewHolder(holder, 0)
            assertEquals(app.getColor(colour), holder.itemView.findViewById<TextView>(R.id.latency_text).currentTextColor)
        }
    }

    @Test
    fun listWithoutNodesShowsTheEmptyView() {
        val (main, _) = openNodes()
        waitUntil { main.findViewById<View>(R.id.nodes_empty).visibility == View.VISIBLE }
        assertEquals(View.GONE, main.findViewById<View>(R.id.nodes_loading).visibility)
        assertTrue(rows(main).isEmpty())
    }

    @Test
    fun chosenNodeShowsOnHomeAndIsKeptAfterARestart() {
        signIn()
        val (main, _) = openNodes()
        waitUntil { rows(main).size == 3 }
        rows(main).first { it.text(R.id.region_text) == "新加坡" }.performClick()
        waitUntil { main.navController.currentDestination!!.id == R.id.homeFragment }
        assertEquals("sg-01", NodeRepository.selectedId)
        assertEquals("sg-01", app.getSharedPreferences("xiaoermen_prefs", Context.MODE_PRIVATE).getString("selected_node", null))
        waitUntil { main.findViewById<TextView>(R.id.btnSecondary)?.text.toString() == "新加坡" }

        NodeRepository.selectedId = null
        NodeRepository.nodes = null
        val restarted = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil { restarted.findViewById<TextView>(R.id.btnSecondary).text.toString() == "新加坡" }
        assertEquals("sg-01", NodeRepository.selectedId)
    }
}
