package service

/** Keys of the keyboard's services. */
enum class ServiceType { SERVICE_SETTING }

/** Registry of the services the keyboard registers while it runs. */
object ServiceManager {
    private val services = HashMap<ServiceType, Any>()

    @JvmStatic
    fun register(type: ServiceType, service: Any) {
        services[type] = service
    }

    @JvmStatic
    fun getService(type: ServiceType): Any? = services[type]
}
