/*
 * Declares the Retrofit contract the app uses to reach the game server. Each suspend method maps
 * to one relative endpoint path and returns its payload wrapped in ApiEnvelope<T>, which the
 * caller unwraps. Reads use GET, and writes use POST, except the two planet PUTs. Outside auth,
 * most writes answer with the same state type as their section's GET, so a screen can replace its
 * state with the response. Buildings, shipyard, defense, mining and the snapshot put the planet id
 * in the path, while research, alliance, mail and chat carry none. A nullable @Query argument left
 * null is dropped from the URL.
 */
package com.zalnoto.imperium.data

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Retrofit builds the implementation from these annotations, so renaming a path or a query name
 * here changes the request actually sent.
 */
interface StarApiService {

    // ── Auth ──────────────────────────────────────────────────────────────────

    @POST("auth/login")
    suspend fun login(@Body body: LoginRequest): ApiEnvelope<LoginData>

    /**
     * Registration, verification and Google sign-in each have their own request and payload types,
     * unlike the state-returning game calls below.
     */
    @POST("auth/register")
    suspend fun register(@Body body: RegisterRequest): ApiEnvelope<RegisterData>

    @POST("auth/verify")
    suspend fun verifyEmail(@Body body: VerifyRequest): ApiEnvelope<VerifyData>

    @POST("auth/google")
    suspend fun googleLogin(@Body body: GoogleLoginRequest): ApiEnvelope<GoogleLoginData>

    /**
     * Sends no body, and the payload is typed Any, so no fields of its data are read in typed
     * form.
     */
    @POST("auth/logout")
    suspend fun logout(): ApiEnvelope<Any>

    // ── Account ───────────────────────────────────────────────────────────────

    @GET("me")
    suspend fun me(): ApiEnvelope<MeData>

    /**
     * Returns the same PlanetsData type as setCurrentPlanet and reorderPlanet, so either write's
     * reply can replace the list fetched here.
     */
    @GET("planets")
    suspend fun planets(): ApiEnvelope<PlanetsData>

    @GET("nav/badges")
    suspend fun navBadges(): ApiEnvelope<NavBadgesData>

    // ── Planets ───────────────────────────────────────────────────────────────

    @PUT("planets/current")
    suspend fun setCurrentPlanet(@Body body: PlanetIdRequest): ApiEnvelope<PlanetsData>

    /**
     * Uses PUT like setCurrentPlanet; the path carries no id, so the whole reorder lives in
     * PlanetReorderRequest.
     */
    @PUT("planets/reorder")
    suspend fun reorderPlanet(@Body body: PlanetReorderRequest): ApiEnvelope<PlanetsData>

    // ── Planet Snapshot ───────────────────────────────────────────────────────

    @GET("planets/{id}/snapshot")
    suspend fun planetSnapshot(@Path("id") planetId: Int): ApiEnvelope<ResourceSnapshot>

    // ── Galaxy ────────────────────────────────────────────────────────────────

    @GET("galaxy")
    suspend fun galaxy(
        @Query("sector") sector: Int? = null,
        @Query("planet_id") planetId: Int? = null,
        @Query("home") home: Int? = null,
    ): ApiEnvelope<GalaxyState>

    // ── Alliance ──────────────────────────────────────────────────────────────

    @GET("alliance")
    suspend fun alliance(): ApiEnvelope<AllianceState>

    /**
     * Every alliance write below returns the full AllianceState that alliance() returns, including
     * leave, which sends no body, so the caller can replace its state with the reply.
     */
    @POST("alliance/join")
    suspend fun allianceJoin(@Body body: AllianceJoinRequest): ApiEnvelope<AllianceState>

    @POST("alliance/leave")
    suspend fun allianceLeave(): ApiEnvelope<AllianceState>

    @POST("alliance/create")
    suspend fun allianceCreate(@Body body: AllianceCreateRequest): ApiEnvelope<AllianceState>

    @POST("alliance/invite")
    suspend fun allianceInvite(@Body body: AllianceInviteRequest): ApiEnvelope<AllianceState>

    @POST("alliance/kick")
    suspend fun allianceKick(@Body body: AllianceKickRequest): ApiEnvelope<AllianceState>

    @POST("alliance/about")
    suspend fun allianceAbout(@Body body: AllianceAboutRequest): ApiEnvelope<AllianceState>

    /**
     * The reply to an alliance chat post is a whole AllianceState, not the ChatState used by
     * public chat.
     */
    @POST("alliance/chat")
    suspend fun allianceChat(@Body body: AllianceChatRequest): ApiEnvelope<AllianceState>

    // ── Scoreboard ────────────────────────────────────────────────────────────

    @GET("scoreboard")
    suspend fun scoreboard(
        @Query("view") view: String,
        @Query("dim") dim: String? = null,
        @Query("audience") audience: String? = null,
    ): ApiEnvelope<ScoreboardState>

    // ── Com Center ────────────────────────────────────────────────────────────

    @GET("com")
    suspend fun comState(): ApiEnvelope<ComState>

    /**
     * The id goes in the path and no body is sent; the reply has the same ComState type as
     * comState().
     */
    @POST("com/missions/{id}/cancel")
    suspend fun cancelMission(@Path("id") id: Int): ApiEnvelope<ComState>

    /**
     * Another expedition cancel lives at expeditionCancel; this one answers with ComState, that
     * one with ExpeditionsState, so pick the route whose state type the calling screen holds.
     */
    @POST("com/expeditions/{id}/cancel")
    suspend fun cancelExpedition(@Path("id") id: Int): ApiEnvelope<ComState>

    // ── Public Chat ───────────────────────────────────────────────────────────

    @GET("chat/public")
    suspend fun publicChat(
        @Query("since_id") sinceId: Int? = null,
    ): ApiEnvelope<ChatState>

    /**
     * Shares the chat/public path with publicChat and differs only by method; publicChat leaves
     * since_id out of the URL when sinceId is null.
     */
    @POST("chat/public")
    suspend fun sendPublicChat(@Body body: ChatSendRequest): ApiEnvelope<ChatState>

    // ── Mail ──────────────────────────────────────────────────────────────────

    @GET("mail")
    suspend fun mail(
        @Query("box") box: String,
        @Query("mail_id") mailId: Int? = null,
    ): ApiEnvelope<MailState>

    /**
     * q is required and Retrofit URL-encodes it, so text typed by the user can be passed as is.
     */
    @GET("mail/recipients")
    suspend fun mailRecipients(
        @Query("q") query: String,
    ): ApiEnvelope<MailRecipientsData>

    @POST("mail/send")
    suspend fun mailSend(@Body body: MailSendRequest): ApiEnvelope<MailState>

    /**
     * Sends the mail id in the path and a MailDeleteRequest body in the same request; the path id
     * cannot be null.
     */
    @POST("mail/{id}/delete")
    suspend fun mailDelete(
        @Path("id") id: Int,
        @Body body: MailDeleteRequest,
    ): ApiEnvelope<MailState>

    @POST("mail/mark-all-read")
    suspend fun mailMarkAllRead(@Body body: MailMarkReadRequest): ApiEnvelope<MailState>

    // ── Buildings ─────────────────────────────────────────────────────────────

    @GET("planets/{id}/buildings")
    suspend fun buildingsState(@Path("id") planetId: Int): ApiEnvelope<BuildingsState>

    /**
     * The planet id goes in the path and the building type goes in TypRequest; miningUpgrade uses
     * the same body type.
     */
    @POST("planets/{id}/buildings/build")
    suspend fun buildingsBuild(
        @Path("id") planetId: Int,
        @Body body: TypRequest,
    ): ApiEnvelope<BuildingsState>

    /**
     * Cancels by queue entry id, not by building type; researchCancel uses the same
     * QueueIdRequest.
     */
    @POST("planets/{id}/buildings/cancel")
    suspend fun buildingsCancel(
        @Path("id") planetId: Int,
        @Body body: QueueIdRequest,
    ): ApiEnvelope<BuildingsState>

    // ── Research ──────────────────────────────────────────────────────────────

    @GET("research")
    suspend fun researchState(): ApiEnvelope<ResearchState>

    /**
     * Unlike buildings, shipyard, defense and mining, research has no planet id in its path.
     */
    @POST("research/start")
    suspend fun researchStart(@Body body: TechKeyRequest): ApiEnvelope<ResearchState>

    @POST("research/cancel")
    suspend fun researchCancel(@Body body: QueueIdRequest): ApiEnvelope<ResearchState>

    // ── Warp-Tunnels ──────────────────────────────────────────────────────────

    @GET("warptunnels")
    suspend fun warptunnels(): ApiEnvelope<WarptunnelsState>

    /**
     * Takes the same WarptunnelBuildRequest type as warptunnelBuild, so one request object can be
     * checked first and then sent to build unchanged.
     */
    @POST("warptunnels/check")
    suspend fun warptunnelCheck(@Body body: WarptunnelBuildRequest): ApiEnvelope<WarptunnelCheckResult>

    /**
     * Answers with MissionResult, the type the fleet launches use, not WarptunnelsState.
     */
    @POST("warptunnels/build")
    suspend fun warptunnelBuild(@Body body: WarptunnelBuildRequest): ApiEnvelope<MissionResult>

    /**
     * The id here is a build-queue id, while dismantle, agents and known take a tunnel id.
     */
    @POST("warptunnels/build/{id}/cancel")
    suspend fun warptunnelCancelBuild(@Path("id") queueId: Int): ApiEnvelope<WarptunnelsState>

    @POST("warptunnels/{id}/dismantle")
    suspend fun warptunnelStartDismantle(
        @Path("id") tunnelId: Int,
        @Body body: WarptunnelDismantleRequest,
    ): ApiEnvelope<WarptunnelsState>

    /**
     * Takes a queue id under the remove path, not the tunnel id used to start the dismantle.
     */
    @POST("warptunnels/remove/{id}/cancel")
    suspend fun warptunnelCancelDismantle(@Path("id") queueId: Int): ApiEnvelope<WarptunnelsState>

    /**
     * Reading and stationing agents share one path and differ only by GET and POST; both return
     * WarptunnelAgentsState.
     */
    @GET("warptunnels/{id}/agents")
    suspend fun warptunnelAgents(@Path("id") tunnelId: Int): ApiEnvelope<WarptunnelAgentsState>

    @POST("warptunnels/{id}/agents")
    suspend fun warptunnelStationAgents(
        @Path("id") tunnelId: Int,
        @Body body: AgentStationRequest,
    ): ApiEnvelope<WarptunnelAgentsState>

    @POST("warptunnels/{id}/known")
    suspend fun warptunnelMarkKnown(
        @Path("id") tunnelId: Int,
        @Body body: WarptunnelMarkKnownRequest,
    ): ApiEnvelope<WarptunnelsState>

    // ── Shipyard ──────────────────────────────────────────────────────────────

    @GET("planets/{id}/shipyard")
    suspend fun shipyardState(@Path("id") planetId: Int): ApiEnvelope<ShipyardState>

    /**
     * Shipyard and defense builds both send TypAmountRequest, a type plus an amount, for the
     * planet in the path.
     */
    @POST("planets/{id}/shipyard/build")
    suspend fun shipyardBuild(
        @Path("id") planetId: Int,
        @Body body: TypAmountRequest,
    ): ApiEnvelope<ShipyardState>

    // ── Defense ───────────────────────────────────────────────────────────────

    @GET("planets/{id}/defense")
    suspend fun defenseState(@Path("id") planetId: Int): ApiEnvelope<DefenseState>

    @POST("planets/{id}/defense/build")
    suspend fun defenseBuild(
        @Path("id") planetId: Int,
        @Body body: TypAmountRequest,
    ): ApiEnvelope<DefenseState>

    // ── Mining ────────────────────────────────────────────────────────────────

    @GET("planets/{id}/mining")
    suspend fun miningState(@Path("id") planetId: Int): ApiEnvelope<MiningState>

    /**
     * Changing workers and upgrading both return MiningState, the same type as miningState().
     */
    @POST("planets/{id}/mining/workers")
    suspend fun miningWorkers(
        @Path("id") planetId: Int,
        @Body body: WorkersRequest,
    ): ApiEnvelope<MiningState>

    @POST("planets/{id}/mining/upgrade")
    suspend fun miningUpgrade(
        @Path("id") planetId: Int,
        @Body body: TypRequest,
    ): ApiEnvelope<MiningState>

    // ── Fleet ─────────────────────────────────────────────────────────────────

    @GET("fleets/context")
    suspend fun fleetContext(
        @Query("target_planet_id") targetPlanetId: Int,
        @Query("mission_typ") missionTyp: String,
        @Query("start_planet_id") startPlanetId: Int? = null,
    ): ApiEnvelope<FleetContextState>

    /**
     * fleetLaunch, spyLaunch, recycleLaunch, colonize and warptunnelBuild all return
     * MissionResult, so one result handler can serve each of them.
     */
    @POST("fleets/launch")
    suspend fun fleetLaunch(@Body body: FleetLaunchRequest): ApiEnvelope<MissionResult>

    @POST("spy")
    suspend fun spyLaunch(@Body body: SpyRequest): ApiEnvelope<MissionResult>

    @POST("recycle")
    suspend fun recycleLaunch(@Body body: RecycleRequest): ApiEnvelope<MissionResult>

    @POST("colonize")
    suspend fun colonize(@Body body: CoordsRequest): ApiEnvelope<MissionResult>

    // ── Info ──────────────────────────────────────────────────────────────────

    @GET("spy/preview")
    suspend fun spyPreview(
        @Query("x") x: Int,
        @Query("y") y: Int,
        @Query("z") z: Int,
        @Query("count") count: Int = 1,
    ): ApiEnvelope<SpyPreview>

    /**
     * spyPreview's count defaults to 1, so it is always sent. Here count and flight_speed_pct
     * default to null and stay out of the URL unless a value is given.
     */
    @GET("recycle/preview")
    suspend fun recyclePreview(
        @Query("x") x: Int,
        @Query("y") y: Int,
        @Query("z") z: Int,
        @Query("count") count: Int? = null,
        @Query("flight_speed_pct") speedPct: Int? = null,
    ): ApiEnvelope<RecyclePreview>

    /**
     * Only the speed is optional; x, y and z are always sent.
     */
    @GET("colonize/precheck")
    suspend fun colonizePrecheck(
        @Query("x") x: Int,
        @Query("y") y: Int,
        @Query("z") z: Int,
        @Query("flight_speed_pct") speedPct: Int? = null,
    ): ApiEnvelope<ColonizePrecheck>

    // ── Combat ────────────────────────────────────────────────────────────────

    @GET("combat/simulator")
    suspend fun combatSimulator(): ApiEnvelope<CombatSimContext>

    /**
     * The CombatSimContext that describes the simulator comes from combatSimulator(), a separate
     * GET.
     */
    @POST("combat/simulate")
    suspend fun combatSimulate(@Body body: CombatSimulateRequest): ApiEnvelope<CombatSimResult>

    // ── Expeditions ───────────────────────────────────────────────────────────

    @GET("expeditions")
    suspend fun expeditions(
        @Query("archive_page") archivePage: Int = 1,
    ): ApiEnvelope<ExpeditionsState>

    /**
     * Returns ExpeditionStartResult, unlike the cancel and delete calls below, which return
     * ExpeditionsState.
     */
    @POST("expeditions/start")
    suspend fun expeditionStart(
        @Body body: ExpeditionStartRequest,
    ): ApiEnvelope<ExpeditionStartResult>

    @POST("expeditions/{id}/cancel")
    suspend fun expeditionCancel(@Path("id") id: Int): ApiEnvelope<ExpeditionsState>

    /**
     * Deletes one archive entry by id; delete-all below takes neither an id nor a body.
     */
    @POST("expeditions/archive/{id}/delete")
    suspend fun expeditionDeleteArchive(@Path("id") id: Int): ApiEnvelope<ExpeditionsState>

    @POST("expeditions/archive/delete-all")
    suspend fun expeditionDeleteAllArchive(): ApiEnvelope<ExpeditionsState>
}
