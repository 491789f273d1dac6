void photonative_placeholder(void){}
