/*
 * Builds and starts the bot in one of two modes. The constructor loads config.json from an
 * optional base path given as the first program argument, and registers that config with Storages
 * before any other step reads it. createdBot wires the bot, broadcast handling and listeners, then
 * starts webhook handling and an embedded Netty server. That server accepts Telegram webhook posts
 * and serves static files and the /api routes from the given RoutesFeature instances.
 * createBotPolling does the same wiring without a server and returns the bot once polling starts.
 * Both methods assign mBot, so it must not be read before one of them has run.
 */
package core

import obrania.base.AdminChains
import obrania.statistic.chains.StatisticChain

import api.RouteWrapper
import api.RoutesFeature

import broadcast.BroadcastHandling

import configuration.Config

import core.interceptor.UpdatesInterceptor
import core.storage.Storages

import data_form.chains.DataFormChains

import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.serialization.kotlinx.json.json
import io.ktor.server.application.call
import io.ktor.server.application.install
import io.ktor.server.engine.EngineConnectorBuilder
import io.ktor.server.engine.applicationEngineEnvironment
import io.ktor.server.engine.embeddedServer
import io.ktor.server.http.content.staticFiles
import io.ktor.server.netty.Netty
import io.ktor.server.plugins.compression.Compression
import io.ktor.server.plugins.compression.gzip
import io.ktor.server.plugins.contentnegotiation.ContentNegotiation
import io.ktor.server.plugins.cors.routing.CORS
import io.ktor.server.plugins.statuspages.StatusPages
import io.ktor.server.request.header
import io.ktor.server.request.receiveText
import io.ktor.server.response.respond
import io.ktor.server.routing.Routing
import io.ktor.server.routing.post
import io.ktor.server.routing.route
import io.ktor.server.routing.routing

import java.io.File
import java.util.ArrayList

import logs.Logging

import okhttp3.OkHttpClient

import org.json.JSONObject
import org.slf4j.LoggerFactory

interface BotProvider {

    /**
     * Starts the webhook mode. It does not return while the server runs, so the caller gets the
     * bot only through botCallback.
     */
    fun createdBot(chainsList: Array<BotChains>, botCallback: (Bot) -> Unit)
    fun createBotPolling(vararg chainsList: BotChains): Bot
    fun httpClient(): OkHttpClient
    class Base(
        args: Array<String>,
        internal val exceptionsHandlers: ExceptionHandlers,
        vararg routes: RoutesFeature
    ) : BotProvider {

        private val mWebAppUrl: String by lazy {
            Storages.Main.Provider().stConfig.configValueString("webAppUrl")
        }
        /**
         * Flattens the routes of every RoutesFeature, in the order the features were passed, into
         * one list that is later mounted under /api.
         */
        internal val mRoutes: List<RouteWrapper> = ArrayList<RouteWrapper>().apply {
            routes.forEach { addAll(it.routes()) }
        }
        internal lateinit var mBot: Bot
        /**
         * With no arguments the base path is empty, so the config and admin paths resolve against
         * the working directory.
         */
        private val mBasePath = try {
            args[0]
        } catch (e: ArrayIndexOutOfBoundsException) {
            ""
        }
        /**
         * The base path is prefixed with no separator added. For example, "/opt/bot/" gives
         * "/opt/bot/config.json", while "/opt/bot" would give "/opt/botconfig.json".
         */
        private val stConfig = Config.Base(File("${mBasePath}config.json"))

        /**
         * Runs before either start method, so every later Storages.Main.Provider() call sees this
         * config.
         */
        init {
            Storages.Main.Provider.createdInstance(stConfig)
        }

        override fun createdBot(chainsList: Array<BotChains>, botCallback: (Bot) -> Unit) {
            // Each call makes a new bot and replaces mBot. Broadcast handling is then created
            // against that same instance.
            mBot = BaseBot(mClient, UpdatesInterceptor.Dummy)
            BroadcastHandling.Base.Instance.create(
                Storages.Main.Provider().stUsersStorage,
                Storages.Main.Provider().stStateStorage,
                mBot
            )
            val botHandling = WebHookHandling(
                mBot,
                stConfig.configValueString("botKey"),
                stConfig.configValueString("selfUrl") + "/webhook"

            )
            // Caller-supplied chains are registered first, each wrapped in its own
            // EventRecognizing. The built-in statistic, admin and form chains are added after
            // them.
            chainsList.forEach {
                mBot.addListener(
                    EventRecognizing.Base(
                        mBot,
                        it.chains()
                    )
                )
            }
            val adminHandlers = EventRecognizing.Base(
                mBot,
                AdminChains(mBasePath).chains()
            )
            val statisticHandlers = EventRecognizing.Base(
                mBot,
                StatisticChain(Storages.Main.Provider().stStatistics).chains()
            )
            val formHandlers = EventRecognizing.Base(
                mBot, DataFormChains().chains()
            )

            mBot.addListener(statisticHandlers)
            mBot.addListener(adminHandlers)
            mBot.addListener(formHandlers)
            // The connector port comes from the "port" config value, which is read as a Long and
            // narrowed to Int.
            val environment = applicationEngineEnvironment {
                log = LoggerFactory.getLogger("ktor.application")
                connectors.add(
                    EngineConnectorBuilder().apply {
                        port =
                            Storages.Main.Provider().stConfig.configValueLong("port").toInt()
                    }
                )
                developmentMode = true
                module {
                    install(Routing)
                    install(ContentNegotiation) {
                        json()
                    }
                    install(StatusPages) {
                        // Each handler returned by exceptionsHandlers is registered for Throwable,
                        // so any exception escaping a route goes through this block.
                        exceptionsHandlers.invoke().forEach { handler ->
                            exception<Throwable> { call, throwable ->
                                handler.handleException(
                                    call,
                                    throwable
                                )
                            }
                        }
                    }
                    install(CORS) {
                        allowMethod(HttpMethod.Options)
                        allowMethod(HttpMethod.Put)
                        allowMethod(HttpMethod.Patch)
                        allowMethod(HttpMethod.Delete)
                        allowHeader("User-Lang")
                        allowHeader("X-Auth-Token")
                        allowHeader("User-Id")
                        allowHeader("Platform")
                        allowHeader("Hash")
                        allowHeader(HttpHeaders.ContentType)
                        allowHeader(HttpHeaders.AccessControlRequestMethod)
                        allowHeader(HttpHeaders.AccessControlAllowCredentials)
                        allowHeader(HttpHeaders.AccessControlAllowHeaders)
                        allowHeader(HttpHeaders.AccessControlAllowOrigin)
                        anyHost()

                    }
                    install(Compression) {
                        gzip()
                    }
                    routing {
                        post("/webhook") {
                            // A missing header gives null, and null == true is false, so requests
                            // without the header also get 403.
                            if (call.request.header("X-Telegram-Bot-Api-Secret-Token")
                                    ?.let { it == SecretKeyGenerator.Base.Instance.secretKey } == true
                            ) {
                                // The body is parsed as one update. Its "update_id" is passed
                                // alongside it; if that key is absent, getLong throws, and the
                                // exception goes to the StatusPages handlers.
                                val result = JSONObject(call.receiveText())
                                mBot.fetchUpdates(
                                    listOf(Updating(result)),
                                    result.getLong("update_id")
                                )

                                call.respond(HttpStatusCode.OK)
                            } else {
                                call.respond(HttpStatusCode.Forbidden)
                            }
                        }
                    }
                    routing {
                        // "files" is resolved against the working directory, not the base path.
                        staticFiles("/static", File("files"))
                        route("/api") {
                            // Each wrapper becomes a route under /api for its path and HTTP
                            // method. For example, path "users" with GET serves GET /api/users.
                            mRoutes.forEach { routeWrapper ->
                                route(
                                    routeWrapper.routePath,
                                    routeWrapper.httpMethod
                                ) {
                                    routeWrapper.routeHandle.invoke(this)
                                }
                            }
                        }
                    }

                }
            }
            // The server is only built here. The steps below run before it is started.
            val server = embeddedServer(Netty, environment)
            botHandling.start()
            Logging.ConsoleLog.initBot(mBot, mBasePath)
            // The callback runs before server.start, because start(true) blocks the calling thread
            // until the server stops.
            botCallback.invoke(mBot)
            server.start(true)
        }

        /**
         * Repeats the wiring of createdBot with polling instead of a webhook and no HTTP server.
         * It returns the bot right after polling and console logging start.
         */
        override fun createBotPolling(vararg chainsList: BotChains): Bot {
            mBot = BaseBot(mClient, UpdatesInterceptor.Dummy)
            BroadcastHandling.Base.Instance.create(
                Storages.Main.Provider().stUsersStorage,
                Storages.Main.Provider().stStateStorage,
                mBot
            )
            val botHandling = PollingHandling(
                mBot,
                stConfig.configValueString("botKey")
            )
            chainsList.forEach {
                mBot.addListener(
                    EventRecognizing.Base(
                        mBot,
                        it.chains()
                    )
                )
            }
            val adminHandlers = EventRecognizing.Base(
                mBot,
                AdminChains(mBasePath).chains()
            )
            val statisticHandlers = EventRecognizing.Base(
                mBot,
                StatisticChain(Storages.Main.Provider().stStatistics).chains()
            )
            val formHandlers = EventRecognizing.Base(
                mBot, DataFormChains().chains()
            )
            mBot.addListener(statisticHandlers)
            mBot.addListener(adminHandlers)
            mBot.addListener(formHandlers)
            // Listeners are all added before polling starts, so the first updates already reach
            // every chain.
            botHandling.start()
            Logging.ConsoleLog.initBot(mBot, mBasePath)
            return mBot
        }

        override fun httpClient(): OkHttpClient = mClient
    }
}
